// Stand-in for the bundled ZM ad SDK's ad renderer (its source is missing from the tree): the
// compiled code only passes it along as a type, so it holds nothing.
package com.dalnoria.adshow;

public class AdWeb {
}
