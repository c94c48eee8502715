package wm.socialnetworkclub.library;

/**
 * The social page's name for wm.mondo.lybrary.SpanHTML, which does the work.
 */
public class SpanHTML extends wm.mondo.lybrary.SpanHTML {
}
