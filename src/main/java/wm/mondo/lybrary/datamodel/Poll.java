/*
 * Simple XML reads this from a "poll" root. The two attributes and the question are required,
 * while strict=false skips unknown parts.
 */
package wm.mondo.lybrary.datamodel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A poll document: one question, and where its results are read after a vote.
 */
@Root(name = "poll", strict = false)
public class Poll {

    @Attribute
    public long id;
    @Attribute
    public String pollResultUrl;
    @Element
    public Question question;
}
