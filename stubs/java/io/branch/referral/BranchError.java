package io.branch.referral;

/** Stand-in for the attribution service's error type. */
public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
