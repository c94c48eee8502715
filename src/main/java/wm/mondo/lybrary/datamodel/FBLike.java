/*
 * Maps an fql_query_response element to its link_stat child and a list attribute. Unlike most
 * models here, it is not parcelable.
 */
package wm.mondo.lybrary.datamodel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@org.simpleframework.xml.Element(name="fql_query_response")
@Root(strict = false)
public class FBLike {

    @org.simpleframework.xml.Element(name = "link_stat")
    public LinkStatFaceBook link_stat;

    @Attribute
    String list;
}
