// Stand-in for the outside TapTap login SDK: the signed-in user's profile.
package com.taptap.sdk;

public class Profile {
    private String name;

    public String getName() {
        return name;
    }
}
