/*
 * Walks a volume's directory tree, reads each detached label with PDSLabel, and writes one
 * comma-separated table row per label, plus extra rows for multi-valued keywords, under the INDEX
 * directory. run picks the excluded directories and column list, listFiles gathers the labels, and
 * parseLabel writes the header and rows. For the INDEX type the rows go to a temporary file, which
 * padColumns then rewrites as INDEX.TAB with fixed-width columns. The methods share static state
 * (file lists, columns, widths, the output stream), so run must set it before parseLabel reads it.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedList;

import pds.label.PDSElement;
import pds.label.PDSLabel;

public class createIndex
{
	/**
	 * Filled by listFiles and read by parseLabel. run clears it first so the labels from the
	 * MANIFEST pass are not listed again in the INDEX pass.
	 */
	public static LinkedList<File> detachedLabelFiles = new LinkedList<File>(); //Detached Labels
	public static LinkedList<File> infoFiles = new LinkedList<File>();
	public static LinkedList<File> catalogFiles = new LinkedList<File>();
	public static ArrayList<String> columns = new ArrayList<String>();
	/**
	 * Width of each column. It starts at the header name's length and grows with every value
	 * written, so padColumns can make each column as wide as its longest entry.
	 */
	public static int[] columnMaxLength = null;
	public static LinkedList<String> tableRecords = new LinkedList<String>();
	public static PrintStream ps = null;
	/**
	 * Either "MANIFEST" or "INDEX". It selects the excluded directories, the column list and the
	 * output file.
	 */
	public static String typeOfIndex = "";
		
	/**
	 * Collects the files below the given directory and writes the
	 * index table of the requested type.
	 **/
	public static void run(File directory, ArrayList params, String typeOfIndex)
	{
		try
		{
			createIndex.typeOfIndex = typeOfIndex;
			detachedLabelFiles.clear();
			
			if(createIndex.typeOfIndex.equals("MANIFEST"))
			{
				listFiles(directory, Index.invalidManifestDirectories);		

				//Lets set our column information
				columns = Index.manifestColumns;
				// columns refers to the same list Index built, not a copy. Widths start at the
				// header lengths, so a PRODUCT_ID column starts at 10.
				columnMaxLength = new int[columns.size()];
				
				for(int i = 0; i < columns.size(); i++)
				{
					columnMaxLength[i] = columns.get(i).length();
				}
			}
			else if(createIndex.typeOfIndex.equals("INDEX"))
			{
				//This will list out all files below the directory, skipping the invalid directories
				listFiles(directory, Index.invalidIndexDirectories);	
				
				//Lets set our column information
				columns = Index.indexColumns;
				columnMaxLength = new int[columns.size()];
				
				for(int i = 0; i < columns.size(); i++)
				{
					columnMaxLength[i] = columns.get(i).length();
				}
			}
			
			
			parseLabel();
			
		}catch(Exception e){e.printStackTrace(System.out);
			if(ps != null) ps.close();}
		
	}


	
	/**
	 * Recursive. Files named ending in LBL, other than AAREADME.LBL, are treated as detached
	 * labels. A missing starting directory ends the program.
	 */
	public static void listFiles(File directory, String[] invalidDirectories) throws Exception
	{
		if(!directory.exists())
		{
			System.out.println("The path " + directory + " does not exist.");
			System.exit(1);
		}
		
		File[] allFiles = directory.listFiles();
		ArrayList<File> directories = new ArrayList<File>();
		
		for(int i = 0; i < allFiles.length; i++)
		{
			String file = allFiles[i].getName();
			
			
			if(allFiles[i].isFile())
			{
				if(file.endsWith("LBL"))
				{
					if(!file.equals("AAREADME.LBL"))
						detachedLabelFiles.add(allFiles[i]);
				}
				else if(file.endsWith("INFO.TXT"))
				{
					infoFiles.add(allFiles[i]);
				}
				else if((file.endsWith(".CAT") || directory.getCanonicalPath().endsWith("CATALOG") || file.startsWith("VOLDESC")) && !file.endsWith("REF.CAT") && !file.endsWith("REF.TXT"))
				{
					catalogFiles.add(allFiles[i]);
				}
			}
			else if(allFiles[i].isDirectory())
			{
				boolean directorySkipped = false;
				
				// Subdirectories are skipped only on an exact, case-sensitive name match, and the
				// check applies at every depth of the walk.
				for(int j = 0; j < invalidDirectories.length; j++)
				{
					if(file.equals(invalidDirectories[j]))
					{
						directorySkipped = true;
						break;
					}
				}
				
				if(!directorySkipped)
				{
					directories.add(allFiles[i]);
				}
			}
		}
		
		if(directories.size() == 0)
		{
			return;
		}
		
		for(int i = 0; i < directories.size(); i++)
		{
			listFiles(directories.get(i), invalidDirectories);
		}
		
		allFiles = null;
		directories = null;
	}
	
	
	private static void parseLabel() throws Exception
	{
		PDSElement column = null;
		PDSLabel label = null;
		String line = "";
		File indexDirectory = new File(Index.path + "/INDEX");
		File indexTabFile = null;
		
		if(typeOfIndex.equals("MANIFEST"))
		{
			indexTabFile = new File(Index.path + "/INDEX/MANIFEST.TAB");
		}
		else
		{
			// INDEX rows go to a temporary file first, because final widths are only known once
			// every label has been read.
			indexTabFile = new File(Index.path + "/INDEX/INDEX_TAB.temp");
		}
		
		
		if(!indexDirectory.exists())
			indexDirectory.mkdir();
		
		// The stream below opens in append mode, so any old file is deleted first; otherwise new
		// rows would follow stale content.
		if(indexTabFile.exists())
			indexTabFile.delete();
		
			 
		try
		{
			ps = new PrintStream(	new FileOutputStream(
			indexTabFile, true));
			
			//Write the headers
			line = "";
					
			// The header joins the column names with commas, so columns A, B, C give "A,B,C".
			for(int i = 0; i < columns.size(); i++)
			{
				if(i < columns.size() - 1)
				{
					line += columns.get(i) + ",";
				}
				else
					line += columns.get(i);
			}
				
			ps.println(line);
		
		}catch(Exception e){System.out.println("Unable to open output file...");
			System.out.println(e.getMessage());return;}
		
		
	
		
		LinkedList<LinkedList<String>> allColumns = null;
		LinkedList<String> columnItems = null;
		
		label = new PDSLabel();
		allColumns = new LinkedList<LinkedList<String>>();
		
		for(int i = 0; i < detachedLabelFiles.size(); i++)
		{
			line = "";
						
			// One PDSLabel object is reused and reparsed for each label file.
			label.parse(detachedLabelFiles.get(i).toString());
			
			for(int j = 0; j < columns.size(); j++)
			{	
				// One value list is added per column in column order, so allColumns position j
				// always matches columns position j, which match relies on.
				columnItems = new LinkedList<String>();
				allColumns.add(columnItems);
				
				if(columns.get(j).equals("FILE_SPECIFICATION_NAME"))
				{
					String directory = Index.path.getCanonicalPath();
					String canonicalLabelPath = detachedLabelFiles.get(i).getCanonicalPath();

					if(canonicalLabelPath.indexOf("\\") != -1)
						canonicalLabelPath = canonicalLabelPath.replaceAll("\\\\", "/");
					
					// The path is made relative to Index.path, with separators turned into
					// slashes, and quoted. With Index.path /v, the label /v/DATA/A.LBL gives
					// "DATA/A.LBL".
					line = "\"" + canonicalLabelPath.substring(directory.length() + 1) + "\"";
					
					columnItems.add(line);
					
					if(line.length() > columnMaxLength[j])
						columnMaxLength[j] = line.length();

					continue;
				}
			
				else
				{	
					// Looked up for every column except the file name. VOLUME_ID ignores the
					// lookup result.
					column = label.getElement(label.findItem(columns.get(j)));
					
					if(columns.get(j).equals("VOLUME_ID"))
					{
						columnItems.add(Index.volId);
						// VOLUME_ID always uses the quoted id from the options file, and the
						// column is at least as wide as it.
						columnMaxLength[j] = Math.max(columnMaxLength[j], Index.volId.length());
					}
					
					else if(column == null || column.valueSize() == 0)
					{
						// A keyword missing from the label, or holding no value, gets the N/A value
						// prepared for this column position.
						columnItems.add(Index.indexInitValues.get(j));
						columnMaxLength[j] = Math.max(columnMaxLength[j], Index.indexInitValues.get(j).length());
						continue;
					}
					
					else if(column.valueSize() > 0)
					{
						// A value holding braces or parentheses is reported as a set. The brackets
						// are stripped and the value split on commas. For example, {A,B} becomes
						// "A" and "B", each quoted unless the column name ends in TIME.
						if((column.value(0).indexOf("{") != -1) || (column.value(0).indexOf("(") != -1))	
						{
							System.out.println("ERROR in Label \n" + detachedLabelFiles.get(i));
							System.out.println("Column " + columns.get(j) + " = " + column.value(0) + "\n");
							String[] tempParts = column.value(0).replaceAll("\\{", "").replace('}', ' ').replace('(', ' ').replace(')', ' ').split(",");
							String tempLine = "";
							
							for(int k = 0; k < tempParts.length; k++)
							{
								if(columns.get(j).endsWith("TIME"))
								{
									tempLine = tempParts[k].trim();
								}
								else
									tempLine = "\"" + tempParts[k].trim() + "\"";	

								columnItems.add(tempLine);
								
								if(tempLine.length() > columnMaxLength[j])
									columnMaxLength[j] = tempLine.length();
							}
									
							continue;
						}
						else
						{
							String tempLine = "";
							
							// Each value of the keyword becomes one item. TIME columns stay
							// unquoted, and all other values are quoted.
							for(int k = 0; k < column.valueSize(); k++)
							{
								if(columns.get(j).endsWith("TIME"))
								{
									tempLine = column.value(k).trim();
								}
								else
									tempLine = "\"" + column.value(k).trim() + "\"";
 
								columnItems.add(tempLine);

								if(tempLine.length() > columnMaxLength[j])
									columnMaxLength[j] = tempLine.length();
							}
							continue;
						}
					}
				}
			}
			
			line = "";
			
			// Builds the first row from each column's first value, separated by commas.
			for(int j = 0; j < allColumns.size(); j++)
			{
				line += (j > 0 ? "," : "") + allColumns.get(j).get(0);
			}
			
			ArrayList<String> temp = new ArrayList<String>();
			temp.add(line);
			
			// match adds a row for each extra value, and every row is written. allColumns is then
			// emptied for the next label.
			print(match(temp, allColumns));
			allColumns.clear();
		}
		System.gc();
		// ps must be closed here, because padColumns reads the temporary file and reassigns ps to
		// INDEX.TAB.
		ps.close();
		System.gc();
		
		// Only the INDEX table is padded; the manifest is written straight to MANIFEST.TAB.
		if(typeOfIndex.equals("INDEX"))
			padColumns();
	}
	
	
	private static void print(ArrayList<String> list)
	{
		for(int i = 0; i < list.size(); i++)
		{
			ps.println(list.get(i));
		}
	}
	
	
	/**
	 * Returns 0 on success and 1 on failure. Fields are found by splitting each line on commas, so
	 * field i is padded to columnMaxLength[i]. Lines are written with CRLF endings.
	 */
	private static int padColumns()
	{
		File indexTabFile = new File(Index.path + "/INDEX/INDEX_TAB.temp");
		File finalFile = new File(Index.path + "/INDEX/INDEX.TAB");
		String line = "";
		String[] parts = null;
		BufferedReader fin = null;
		
		
		try
		{
			fin = new BufferedReader(new FileReader(indexTabFile));
			
			ps = new PrintStream(new FileOutputStream(finalFile));
			
			while((line = fin.readLine()) != null)
			{
				int index = 0;
				parts = line.split(",");
				line = "";
				
				for(int i = 0; i < parts.length; i++)
				{
					// A quoted field is padded inside its quotes. With width 8, "AB" loses its
					// closing quote (3 chars), is padded to 7, then gets the quote back, giving 8.
					if(parts[i].endsWith("\""))
					{
						parts[i] = parts[i].substring(0, parts[i].length() - 1);
						
						while(parts[i].length() < (columnMaxLength[i] - 1))
						{
							parts[i] += " ";
						}
						
						parts[i] += "\"";
					}
					else
					{
						while(parts[i].length() < columnMaxLength[i])
						{
							parts[i] += " ";
						}
					}
					
					
					if(i < parts.length - 1)
					{
						line += parts[i] + ",";
					}
					else
						line += parts[i] + "\r\n";
				}
				
				ps.print(line);
			}
			
			fin.close();
			ps.close();
			
		}catch(Exception e)
		{
			// On any failure both files are closed and removed, so no partial INDEX.TAB is left.
			ps.close();
			try{if(fin != null) fin.close();}catch(Exception x){}
			finalFile.delete();
			indexTabFile.delete();
			System.out.println("There was a problem padding all the columns in the file.\nNo INDEX.TAB was created.");
			return 1;
		}
		
		// The temporary file is removed only after INDEX.TAB has been fully written.
		indexTabFile.delete();
		
		return 0;
	}
	
	
	// Expands every column holding several values into additional rows, one per extra value
	private static ArrayList<String> match(ArrayList<String> list, LinkedList<LinkedList<String>> data)
	{
		for(int i = 0; i < data.size(); i++)
		{
			if(data.get(i).size() != 1)
			{
				// The row count is captured first so rows added for this column are not expanded
				// again by the same column.
				int oldSize = list.size();
				
				for(int oldSizeIndex = 0; oldSizeIndex < oldSize; oldSizeIndex++)
				{
					String[] oldLines = list.get(oldSizeIndex).split(",");
					String tempLine = "";
					LinkedList<String> temp = data.get(i);

					for(int j = 1; j < temp.size(); j++)
					{
						oldLines[i] = temp.get(j);
						
						for(int k = 0; k < (oldLines.length - 1); k++)
						{
							tempLine += oldLines[k] + ",";
						}
						
						tempLine += oldLines[oldLines.length - 1];
						
						list.add(tempLine);
						
						tempLine = "";
					}
				}
			}
		}
		
		return list;
	}
}
