import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedList;

class Index
{
	
	private static ArrayList<String> non_quoted_keywords = new ArrayList<String>();
	private static ArrayList<String> lines = new ArrayList<String>();
	public static ArrayList<String> manifestOptions = null;
	public static ArrayList<String> indexOptions = null;
	private static File optionsFile = null;
	private static BufferedReader fin = null;
	public static ArrayList<String> manifestColumns = new ArrayList<String>();
	public static ArrayList<String> indexColumns = new ArrayList<String>();
	public static LinkedList<String> indexInitValues = new LinkedList<String>();
	public static File path = null;
	public static String volId = "";
	public static String[] mandatoryIndexColumns = {	"DATA_SET_ID",
													"FILE_SPECIFICATION_NAME",
													"PRODUCT_ID",
													"VOLUME_ID",
													"PRODUCT_CREATION_TIME"};
	public static String[] invalidIndexDirectories = {	"CATALOG",
														"DOCUMENT",
														"EXTRAS",
														"GAZETTER",
														"INDEX",
														"SOFTWARE",
														"BROWSE"};
	public static String[] invalidManifestDirectories = 	{"INDEX"};
	
	
	/**
	 * Entry point. Expects the location of the options file as the only argument.
	 **/
	public static void main(String[] args)
	{
		//First, let's make sure that the argument for the File that contains the options is specified
		if(args.length > 1 || args.length == 0)
		{
			System.out.println("Please type the location of the options file.");
			System.exit(1);
		}

		//Now, lets make sure that the options instance is valid as well
		optionsFile = new File(args[0]);
		if(!optionsFile.exists())
		{
			System.err.println("The file " + optionsFile + " does not exist");
			System.err.println("Please check that the file exists and that the");
			System.err.println("drive is properly mapped and logged into.");
			System.exit(1);
		}
		
		else if(!optionsFile.isFile())
		{
			System.err.println(optionsFile + " is not a file");
			System.exit(1);
		}

		readInOptionsFile();
		parseOptionsFile();
		// MANIFEST.TAB is built when the options file has a <MANIFEST> block, then INDEX.TAB.
		if(manifestOptions != null)
			createIndex.run(path, manifestOptions, "MANIFEST");
		createIndex.run(path, indexOptions, "INDEX");
	}
		

	/**
	 * Reads the lines of the options file and the list of non-quoted keywords.
	 **/
	public static void readInOptionsFile()
	{        
		try
		{	
			// If this read fails the program stops, as for a missing options file.
			fin = new BufferedReader(new FileReader(optionsFile.toString()));
			String line = "";
				
			while((line = fin.readLine()) != null)
			{
				lines.add(line);
			}
			
			fin.close();
		}catch(Exception e){System.err.println("The file " + optionsFile + " could not be read");
			System.exit(1);}
		
		try
		{
			// The keyword list is read from the working directory. Read errors are ignored, so
			// without the file every column gets a quoted N/A.
			fin = new BufferedReader(new FileReader("list_of_non_quoted_keywords.txt"));
			String line = "";
				
			while((line = fin.readLine()) != null)
			{
				non_quoted_keywords.add(line);
			}
			
			fin.close();
		}catch(Exception e){}
		
	}
		

	/**
	 * This method parses the lines read from the options file
	 * into usable information by the program.
	 **/
	public static void parseOptionsFile()
	{
		for(int i = 0; i < lines.size(); i++)
		{
			String line = lines.get(i);
		
			if(line.trim().toUpperCase().equals("<PATH>"))
			{
				// The path is taken from the line after <PATH>, trimmed.
				path = new File(lines.get(++i).trim());
			}
			else if(line.trim().toUpperCase().equals("<MANIFEST>"))
			{
				manifestOptions = new ArrayList<String>();
				
				// Reads until a line that trims to exactly </MANIFEST> in upper case. Each line in
				// between is kept trimmed.
				while(!lines.get(++i).trim().equals("</MANIFEST>"))
				{
					manifestOptions.add(lines.get(i).trim());
					
					if(lines.get(i).trim().startsWith("COLUMN"))
					{
						// Takes the text after the first "=" and splits it on commas without
						// trimming, so "COLUMN=A,B" adds A and B.
						String[] parts = lines.get(i).substring(lines.get(i).indexOf("=") + 1).split(",");
						
						for(int j = 0; j < parts.length; j++)
							manifestColumns.add(parts[j]);
					}
				}
				
			}
			else if(line.trim().toUpperCase().equals("<INDEX>"))
			{
				indexOptions = new ArrayList<String>();
				
				while(!lines.get(++i).trim().equals("</INDEX>"))
				{
					String trimmedLine = lines.get(i).trim();
					
					if(trimmedLine.startsWith("VOLUME_ID"))
					{
						// Keeps the volume id wrapped in double quotes, so VOLUME_ID=V1 is stored
						// as "V1" with the quotes included.
						volId = "\"" + trimmedLine.substring(trimmedLine.indexOf("=") + 1) + "\"";
					}
					
					if(trimmedLine.startsWith("COLUMN"))
					{
						int columnAlreadySpecified = 0;
						String[] parts = trimmedLine.substring(trimmedLine.indexOf("=") + 1).split(",");
						
						for(int j = 0; j < parts.length; j++)
						{
							indexColumns.add(parts[j]);
						}
						
						//Now lets make sure that all of the mandatory index columns
						//were included in the COLUMN line.  If not,
						//we will automatically add them to the array of
						//fields in the index table.
						for(int j = 0; j < mandatoryIndexColumns.length; j++)
						{
							// Any mandatory column not named on this COLUMN line is appended after
							// the listed ones, in mandatoryIndexColumns order.
							columnAlreadySpecified = 0;
							
							for(int k = 0; k < parts.length; k++)
							{
								if(mandatoryIndexColumns[j].equals(parts[k]))
								{
									columnAlreadySpecified = 1;
								}
							}
							
							if(columnAlreadySpecified == 0)
							{
								indexColumns.add(mandatoryIndexColumns[j]);
							}
						}
					}
					
					// Every line inside the block is kept trimmed, COLUMN and VOLUME_ID lines
					// included.
					indexOptions.add(trimmedLine);
				}
				
				// This builds one initial value per index column, at the same position, after the
				// whole block is read so appended mandatory columns are covered. Names found in
				// the keyword list get an unquoted N/A and all others get a quoted N/A.
				for(int j = 0; j < indexColumns.size(); j++)
				{
					int nonQuotedItem = 0;
					
					for(int k = 0; k < non_quoted_keywords.size(); k++)
					{
						if(indexColumns.get(j).equals(non_quoted_keywords.get(k)))
						{
							indexInitValues.add("N/A");
							nonQuotedItem = 1;
						}
					}
					
					if(nonQuotedItem == 0)
						indexInitValues.add("\"N/A\"");
				}
			}
		}
	}
}
