package com.ps.gsp.gatherstudypithy.bean;

/**
 * Data of shareHelpFreeOrder; nothing is read from it.
 */
public class SubmmitHelpOrderBack {
}
