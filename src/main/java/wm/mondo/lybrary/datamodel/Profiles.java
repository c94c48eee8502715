/*
 * Wraps the profiles XML element, whose profile children are read inline straight into one list.
 */
package wm.mondo.lybrary.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Element(name = "profiles")
@Root(strict = false)
public class Profiles {

    @ElementList(inline = true, entry = "profile")
    public List<Profile> profiles = new ArrayList<>();
}
