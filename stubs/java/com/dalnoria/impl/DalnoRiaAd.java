// Stand-in for the bundled ZM ad SDK's own-network ad (its source is missing from the tree): only
// the app name and package that it inherits are used by the compiled code.
package com.dalnoria.impl;

import com.dalnoria.entity.ZmAd;

public class DalnoRiaAd extends ZmAd {
}
