// Stand-in for the pds.label library, which no registry here serves: only what createIndex calls.
package pds.label;

import java.util.ArrayList;

/**
 * One KEYWORD = value statement of a label, with one value for each element of a set or sequence.
 **/
public class PDSElement
{
	String keyword = "";
	ArrayList<String> values = new ArrayList<String>();

	public int valueSize()
	{
		return values.size();
	}

	public String value(int i)
	{
		return values.get(i);
	}
}
