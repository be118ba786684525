// Stand-in for the outside TapTap login SDK: the access token of a signed-in user. The stand-in
// never signs in, so none is ever made.
package com.taptap.sdk;

public class AccessToken {
}
