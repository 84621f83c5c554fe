/*
 * Command-line entry that runs SpecConverter on an input and an output directory, once for each of
 * two fixed specification and properties file pairs.
 */
package com.sysavio.content.contentclass;

public class ConvertSpecMain {
    public static void main(String[] args) throws Exception {
        String inputDirPath = "/opt/sysavio/cms/plugins/content/com.sysavio.metadata.ecmf.ui/resources";
        String outputDirPath = "out";
        // Zero arguments keep both defaults and exactly two replace both; any other count prints
        // help and converts nothing.
        if (args.length == 2) {
            inputDirPath = args[0];
            outputDirPath = args[1];
        } else if (args.length != 0) {
            printHelp();
            return;
        }

        SpecConverter converter = new SpecConverter(inputDirPath, outputDirPath);
        // Both runs share one converter and the same directories, and the first pair is handled
        // completely before the second.
        converter.run("definition.xml", "ecmf.properties");
        converter.run("series_definition.xml", "series_ecmf.properties");
    }

    private static void printHelp() {
        System.out.println("Usage:");
        System.out.println("    ConvertSpecMain [<inputDir> <outputDir>]");
        System.out.println("where");
        System.out.println("    <inputDir> - Input folder with definition.xml and properties files.");
        System.out.println("        Default value is: /opt/sysavio/cms/plugins/content/com.sysavio.metadata.ecmf.ui/resources");
        System.out.println("    <outputDir> - output folder, e.g. /home/cms/out.");
        System.out.println("        Default value is 'out'");
    }

}
