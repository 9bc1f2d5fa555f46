/*
 * Stand-in for Cauly's CaulyAdInfo (not served by the registry): the banner settings that
 * CaulyAdInfoBuilder builds; with no ad service they are not read.
 */
package com.fsn.cauly;

public final class CaulyAdInfo {

    CaulyAdInfo() {
    }
}
