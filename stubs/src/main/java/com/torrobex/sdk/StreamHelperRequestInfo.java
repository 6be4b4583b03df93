// Stand-in for the third-party ad SDK's (com.torrobex.sdk) stream-helper part of a request; the code only carries it.
package com.torrobex.sdk;

public class StreamHelperRequestInfo {
}
