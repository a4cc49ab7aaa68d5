// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imkit.emoticon;

/**
 * An emoticon page of the input extension; the app adds none.
 */
public interface IEmoticonTab {
}
