/*
 * Carries the second and third columns of one hooks-file line exactly as written; either is null
 * when the line stops short, and nothing here checks or parses them.
 */
package belnodor.config;

/**
 * A hook of the hooks file: the targets recorded for a wrapped method, the second optional.
 */
public class HookSpec {
    private final String target;
    private final String secondaryTarget;

    public HookSpec(String target, String secondaryTarget) {
        this.target = target;
        this.secondaryTarget = secondaryTarget;
    }

    public String getTarget() {
        return target;
    }

    public String getSecondaryTarget() {
        return secondaryTarget;
    }
}
