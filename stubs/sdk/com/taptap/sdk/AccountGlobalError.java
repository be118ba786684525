// Stand-in for the outside TapTap login SDK: the error a failed login reports.
package com.taptap.sdk;

public class AccountGlobalError {
}
