/*
 * Both attributes and questiontext are required. answers is optional and starts as a new Answers,
 * so a text question whose XML has no answers element still leaves the field non-null.
 */
package wm.mondo.lybrary.datamodel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A poll's question: its type (RADIO_BUTTON, CHECK_BOX, TEXT_BOX or TEXT_AREA), its text and the
 * answers offered, none for the text types.
 */
@Root(strict = false)
public class Question {

    @Attribute
    public long id;
    @Attribute
    public String type;
    @Element
    public Questiontext questiontext;
    @Element(required = false)
    public Answers answers = new Answers();
}
