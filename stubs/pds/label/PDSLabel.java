// Stand-in for the pds.label library, which no registry here serves: only what createIndex calls.
package pds.label;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * A PDS3 label: its KEYWORD = value statements up to END. OBJECT and GROUP lines are plain
 * statements, so a keyword is found wherever it stands.
 **/
public class PDSLabel
{
	private ArrayList<PDSElement> elements = new ArrayList<PDSElement>();
	private String text = "";
	private int pos = 0;

	/**
	 * Reads the label file at path, dropping what an earlier parse read.
	 **/
	public void parse(String path) throws IOException
	{
		text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
		pos = 0;
		elements.clear();

		while(true)
		{
			skipBlanks();
			int start = pos;

			while(pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != '=' && !text.startsWith("/*", pos))
				pos++;

			String keyword = text.substring(start, pos);

			if(pos >= text.length() || keyword.equals("END"))
				break;

			// A statement without "=", such as a bare END_OBJECT, holds no value
			skipBlanks();

			if(pos < text.length() && text.charAt(pos) == '=')
			{
				PDSElement element = new PDSElement();
				element.keyword = keyword;
				pos++;
				readValue(element.values, false);
				elements.add(element);
			}
		}
	}

	public PDSItem findItem(String keyword)
	{
		PDSItem item = new PDSItem();

		for(int i = 0; i < elements.size() && item.element == null; i++)
		{
			if(elements.get(i).keyword.equals(keyword))
				item.element = elements.get(i);
		}

		return item;
	}

	public PDSElement getElement(PDSItem item)
	{
		return item.element;
	}

	// Skips white space and /* */ comments
	private void skipBlanks()
	{
		while(pos < text.length())
		{
			if(text.startsWith("/*", pos))
			{
				int end = text.indexOf("*/", pos + 2);
				pos = (end == -1) ? text.length() : end + 2;
			}
			else if(Character.isWhitespace(text.charAt(pos)))
				pos++;
			else
				break;
		}
	}

	// Adds the value at pos to values: a quoted string without its quotes, each element of a set
	// or sequence (nested ones included), or else the text up to the end of the line, or inside a
	// set or sequence up to the next comma or closing bracket.
	private void readValue(ArrayList<String> values, boolean inList)
	{
		skipBlanks();

		if(pos >= text.length())
			return;

		char c = text.charAt(pos);

		if(c == '"')
		{
			int end = text.indexOf('"', pos + 1);

			if(end == -1)
				end = text.length();

			values.add(text.substring(pos + 1, end));
			pos = Math.min(end + 1, text.length());
		}
		else if(c == '{' || c == '(')
		{
			pos++;

			do
			{
				readValue(values, true);
				skipBlanks();
			}
			while(pos < text.length() && text.charAt(pos++) == ',');
		}
		else
		{
			int start = pos;

			while(pos < text.length() && text.charAt(pos) != '\n' && !text.startsWith("/*", pos)
				&& !(inList && ",})".indexOf(text.charAt(pos)) != -1))
				pos++;

			String value = text.substring(start, pos).trim();

			// An empty set, {}, holds no value
			if(!inList || !value.isEmpty())
				values.add(value);
		}
	}
}
