/*
 * Command-line entry that runs the file converter with a specification path, an old export file
 * and a new export file; any argument count other than three prints usage and exits without
 * converting.
 */
package com.sysavio.content.contentclass;

public class ConvertCCExportMain {

    public static void main(String[] args) throws Exception {
        if (args.length == 3) {
            new ContentClassConverterFile(args[0], args[1], args[2]).run();
        } else {
            System.out.println("Usage:");
            System.out.println("    ConvertCCExportMain <oldSpecPath> <oldExportFile> <newExportFile>");
            System.out.println("where");
            System.out.println("    <oldSpecPath> - path to old spec (definition.xml)");
            System.out.println("    <oldExportFile> - path to old file with exported content classes");
            System.out.println("    <newExportFile> - path to new file with exported content classes");
        }
    }
}
