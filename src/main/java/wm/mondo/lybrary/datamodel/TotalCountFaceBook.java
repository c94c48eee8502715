/*
 * Captures an element's CDATA text as a string and ignores its other content.
 */
package wm.mondo.lybrary.datamodel;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class TotalCountFaceBook {
	@Text(data = true)
	public String	cdata;
}
