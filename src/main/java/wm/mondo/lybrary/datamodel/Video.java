/*
 * Every attribute is optional, so whichever the XML omits stays null. strict=false lets unknown
 * attributes and children pass.
 */
package wm.mondo.lybrary.datamodel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A video document: its type (youtube or mp4), the address to play, a thumbnail and a credit.
 */
@Root(name = "video", strict = false)
public class Video {

    @Attribute(required = false)
    public String type;
    @Attribute(required = false)
    public String src;
    @Attribute(required = false)
    public String photo;
    @Attribute(required = false)
    public String copyRight;
}
