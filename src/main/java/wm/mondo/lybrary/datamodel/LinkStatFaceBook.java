/*
 * Maps a link_stat element to its required total_count child.
 */
package wm.mondo.lybrary.datamodel;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class LinkStatFaceBook {
    @org.simpleframework.xml.Element(name = "total_count")
    public TotalCountFaceBook total_count;
}
