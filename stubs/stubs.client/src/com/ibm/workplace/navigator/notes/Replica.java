package com.ibm.workplace.navigator.notes;

/**
 * Stand-in for the host platform's replica type; only named as a native return type.
 */
public class Replica
{
}
