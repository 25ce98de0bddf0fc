/*
 * Wraps four dexlib2 access flags so callers can test them on a raw int flag word; isSet is a bit
 * test, and getValue gives the raw bit for OR-ing flags together.
 */
package belnodor.dex;

import org.jf.dexlib2.AccessFlags;

/**
 * The access flags a wrapper keeps on a method's renamed copy.
 */
public enum AccessFlag {
    PUBLIC(AccessFlags.PUBLIC), PRIVATE(AccessFlags.PRIVATE), PROTECTED(AccessFlags.PROTECTED), STATIC(AccessFlags.STATIC);

    private final AccessFlags flag;

    AccessFlag(AccessFlags flag) {
        this.flag = flag;
    }

    public boolean isSet(int accessFlags) {
        return flag.isSet(accessFlags);
    }

    public int getValue() {
        return flag.getValue();
    }
}
