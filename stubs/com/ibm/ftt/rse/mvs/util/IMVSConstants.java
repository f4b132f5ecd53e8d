/*
 * Stand-in for the host product's MVS constants interface; the code implements it but reads none of its constants.
 */
package com.ibm.ftt.rse.mvs.util;

public interface IMVSConstants {
}
