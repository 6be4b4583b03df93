// Stand-in for the third-party ad SDK's (com.torrobex.sdk) ad type, which its listener callbacks carry.
package com.torrobex.sdk;

public interface Ad {
}
