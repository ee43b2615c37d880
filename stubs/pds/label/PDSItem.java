// Stand-in for the pds.label library, which no registry here serves: only what createIndex calls.
package pds.label;

/**
 * What PDSLabel.findItem found for a keyword: the statement, or null when the label lacks it.
 **/
public class PDSItem
{
	PDSElement element = null;
}
