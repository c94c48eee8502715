package wm.mondo.lybrary.models;

import org.simpleframework.xml.Root;

/**
 * One Comment element of Comments. Nothing reads its content yet, so unknown parts are skipped.
 */
@Root(strict = false)
public class Comment {
}
