/*
 * Serializable rather than Parcelable. SimpleXML fills name from the element's text, which is
 * required, so an empty-less element fails the read.
 */
package wm.mondo.lybrary.datamodel;

import java.io.Serializable;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One author of an article, the text of an author element.
 */
@Root(name = "author", strict = false)
public class Author implements Serializable {

    @Text(data = true)
    private String name;

    public String getName() {
        return name;
    }
}
