/*
 * Declares an empty public class with no fields, methods or declared constructors.
 */
package com.ericsson.cms.search.cmd;

public class BulkSaveTitlesCommand {
}
