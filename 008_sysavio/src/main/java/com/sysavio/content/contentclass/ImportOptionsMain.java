/*
 * Command-line entry that runs OptionsHandler on a specification at a fixed default path or at the
 * path given.
 */
package com.sysavio.content.contentclass;

public class ImportOptionsMain {
    public static void main(String[] args) throws Exception {
        String specPath = "/opt/sysavio/cms/plugins/content/com.sysavio.metadata.ecmf.ui/resources/definition.xml";
        // Only a single argument is read, as a help flag or as the path; with none or with
        // several, the default path is used and extra arguments are ignored.
        if (args.length == 1) {
            if (args[0].equals("--help") || args[0].equals("-help")) {
                System.out.println("Usage:");
                System.out.println("    ImportOptionsMain [<specPath>]");
                System.out.println("where");
                System.out.println("    <specPath> - path to a spec (definition.xml). Parameter is optional.");
                System.out.println("    Default file name is: " + specPath);
                return;
            }
            specPath = args[0];
        }
        new OptionsHandler(specPath).run();
    }
}
