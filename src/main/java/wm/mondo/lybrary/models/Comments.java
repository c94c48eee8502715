/*
 * Gathers every inline Comment element under the root into a list; unknown elements are ignored.
 */
package wm.mondo.lybrary.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Comments {

	@ElementList(entry="Comment", inline=true)
	public List<Comment> comments = new ArrayList<Comment>();
	
}
