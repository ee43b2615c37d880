/*
 * Runs the Index program as a user would, each in a separate JVM whose working folder is a fresh
 * temporary folder, then checks its exit code, its printed text and the INDEX.TAB or MANIFEST.TAB
 * tables it writes under vol/INDEX. Each test builds label files and an options file with write
 * (usually through volume), launches Index with run and reads a table back through rows. The
 * output field is the only state shared between calls, and each run replaces it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Index as a user does: in a JVM of its own, in a working folder of its own.
 **/
public class IndexTest
{
	@Rule
	public TemporaryFolder work = new TemporaryFolder();
	
	/**
	 * Holds standard output and error of the latest run together, so an assertion on it must come
	 * right after the run it checks.
	 */
	private String output = "";
	
	
	@Test
	public void indexTableHasARowPerLabelAndSetValue() throws Exception
	{
		volume();
		// Index runs with the work folder as its current directory, so the keyword list is copied
		// there from the test JVM's own working folder.
		Files.copy(new File("list_of_non_quoted_keywords.txt").toPath(), new File(work.getRoot(), "list_of_non_quoted_keywords.txt").toPath());
		write("options.txt", "<PATH>\nvol\n<INDEX>\nVOLUME_ID=V1\nCOLUMN=PRODUCT_ID,ROWS,START_TIME\n</INDEX>\n");
		
		assertEquals(0, run("options.txt"));
		
		String table = new String(Files.readAllBytes(new File(work.getRoot(), "vol/INDEX/INDEX.TAB").toPath()));
		// The loop below asserts that no bare LF is left inside a line, so every line break must
		// be CRLF.
		String[] lines = table.split("\r\n");
		
		assertTrue(table.endsWith("\r\n"));
		// Columns are padded to their widest entry: ROWS is five wide because of the quoted "N/A",
		// and START_TIME is 19 wide to fit 2001-12-31T00:00:00.
		assertEquals("PRODUCT_ID,ROWS ,START_TIME         ,DATA_SET_ID,FILE_SPECIFICATION_NAME,VOLUME_ID,PRODUCT_CREATION_TIME", lines[0]);
		
		for(int i = 0; i < lines.length; i++)
		{
			// Every row has the header's length, so the table is fixed width.
			assertEquals(lines[0].length(), lines[i].length());
			assertFalse(lines[i].contains("\n"));
		}
		
		// The value V1 is padded inside its quotes to nine characters, the width of the VOLUME_ID
		// header.
		assertTrue(table.contains(",\"V1     \","));
		// B.LBL's two-element DATA_SET_ID set gives two rows, and its empty ROWS set and missing
		// START_TIME both give N/A.
		assertEquals(Arrays.asList(lines[0].replace(" ", ""),
			"\"A1\",\"10\",2001-12-31T00:00:00,\"DS-1\",\"DATA/A.LBL\",\"V1\",2002-01-01",
			"\"B1\",\"N/A\",N/A,\"DS-1\",\"DATA/SUB/B.LBL\",\"V1\",2002-01-02",
			"\"B1\",\"N/A\",N/A,\"DS-2\",\"DATA/SUB/B.LBL\",\"V1\",2002-01-02"), rows("INDEX.TAB"));
	}
	
	
	@Test
	public void manifestTableHasARowPerLabelOutsideIndex() throws Exception
	{
		volume();
		write("options.txt", "<PATH>\nvol\n<MANIFEST>\nCOLUMN=FILE_SPECIFICATION_NAME,PRODUCT_ID\n</MANIFEST>\n<INDEX>\nVOLUME_ID=V1\nCOLUMN=PRODUCT_ID\n</INDEX>\n");
		
		assertEquals(0, run("options.txt"));
		assertEquals("", output);
		assertEquals(Arrays.asList("FILE_SPECIFICATION_NAME,PRODUCT_ID",
			"\"DATA/A.LBL\",\"A1\"",
			"\"DATA/SUB/B.LBL\",\"B1\"",
			"\"DOCUMENT/D.LBL\",\"D1\""), rows("MANIFEST.TAB"));
		
		// The INDEX run after it lists each label once and still skips DOCUMENT
		List<String> index = rows("INDEX.TAB");
		// The four lines are the header, the A1 row and the two B1 rows.
		assertEquals(4, index.size());
		assertFalse(index.toString().contains("DOCUMENT"));
	}
	
	
	@Test
	public void badInputIsRefused() throws Exception
	{
		assertEquals(1, run());
		assertEquals("Please type the location of the options file.", output.trim());
		assertEquals(1, run("a.txt", "b.txt"));
		assertEquals("Please type the location of the options file.", output.trim());
		
		assertEquals(1, run("missing.txt"));
		assertTrue(output.startsWith("The file missing.txt does not exist"));
		
		work.newFolder("folder");
		assertEquals(1, run("folder"));
		assertEquals("folder is not a file", output.trim());
		
		write("options.txt", "<PATH>\nnowhere\n<INDEX>\nCOLUMN=PRODUCT_ID\n</INDEX>\n");
		assertEquals(1, run("options.txt"));
		assertEquals("The path nowhere does not exist.", output.trim());
	}
	
	
	@Test
	public void bracketedValueIsReportedAndSplit() throws Exception
	{
		// The brackets inside the quotes are reported but still split into one row per element,
		// and the exit code stays 0.
		write("vol/A.LBL", "PRODUCT_ID = \"(P1, P2)\"\r\nEND\r\n");
		write("options.txt", "<PATH>\nvol\n<INDEX>\nVOLUME_ID=V1\nCOLUMN=PRODUCT_ID\n</INDEX>\n");
		
		assertEquals(0, run("options.txt"));
		assertTrue(output.startsWith("ERROR in Label"));
		assertEquals(Arrays.asList("PRODUCT_ID,DATA_SET_ID,FILE_SPECIFICATION_NAME,VOLUME_ID,PRODUCT_CREATION_TIME",
			"\"P1\",\"N/A\",\"A.LBL\",\"V1\",\"N/A\"",
			"\"P2\",\"N/A\",\"A.LBL\",\"V1\",\"N/A\""), rows("INDEX.TAB"));
	}
	
	
	// A volume with labels in a sub-folder (B.LBL with a set and an empty one), one in the skipped
	// DOCUMENT folder and an AAREADME.LBL
	private void volume() throws Exception
	{
		write("vol/DATA/A.LBL", "PDS_VERSION_ID = PDS3\r\nPRODUCT_ID = \"A1\"\r\nDATA_SET_ID = \"DS-1\"\r\n"
			+ "PRODUCT_CREATION_TIME = 2002-01-01\r\nSTART_TIME = 2001-12-31T00:00:00\r\n"
			+ "OBJECT = TABLE\r\n  ROWS = 10 /* rows */\r\nEND_OBJECT = TABLE\r\nEND\r\n");
		write("vol/DATA/SUB/B.LBL", "PRODUCT_ID = \"B1\"\r\nDATA_SET_ID = {\"DS-1\",\r\n  \"DS-2\"}\r\nROWS = {}\r\nPRODUCT_CREATION_TIME = 2002-01-02\r\nEND\r\n");
		write("vol/DOCUMENT/D.LBL", "PRODUCT_ID = \"D1\"\r\nEND\r\n");
		write("vol/AAREADME.LBL", "PRODUCT_ID = \"R1\"\r\nEND\r\n");
	}
	
	
	private void write(String name, String text) throws Exception
	{
		File file = new File(work.getRoot(), name);
		// Creates any folders in the name, such as vol/DATA/SUB.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("US-ASCII"));
	}
	
	
	// Starts Index in its own JVM in the working folder and returns its exit code, keeping what it
	// printed in output
	private int run(String... args) throws Exception
	{
		// Uses the java launcher of the running JRE, with the class path set to the location Index
		// was loaded from.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
			new File(Index.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), "Index"));
		command.addAll(Arrays.asList(args));
		
		// The working folder makes the relative paths in the options file, such as vol, resolve
		// inside the temporary folder.
		Process process = new ProcessBuilder(command).directory(work.getRoot()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		output = new String(process.getInputStream().readAllBytes());
		
		return process.waitFor();
	}
	
	
	// The header, then the rows in sorted order, of a table in the volume's INDEX folder, spaces removed
	private List<String> rows(String table) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		
		for(String line : Files.readAllLines(new File(work.getRoot(), "vol/INDEX/" + table).toPath()))
			rows.add(line.replace(" ", ""));
		
		// Only the rows after the header are sorted, so the assertions do not depend on the order
		// in which Index writes them.
		Collections.sort(rows.subList(1, rows.size()));
		
		return rows;
	}
}
