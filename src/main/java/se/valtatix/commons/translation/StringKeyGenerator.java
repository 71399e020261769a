/*
 * Command-line tool that turns each property key into a public String constant holding the key
 * itself. The arguments are the source file, bundle name, output file and package, in that order.
 */
package se.valtatix.commons.translation;

import java.io.IOException;

public final class StringKeyGenerator extends AbstractTranslationKeyGenerator{

	public static void main(String... args) throws IOException{
		if(args.length != 4){
			throw new IllegalArgumentException("Wrong number of arguments. Expected: 4, was: "+args.length);
		}
		String sourceFile = args[0];
		String baseName = args[1];
		String outputFile = args[2];
		String packageName = args[3];
		new StringKeyGenerator().generateJavaSource(sourceFile, baseName, outputFile, packageName);
	}

	@Override
	protected void printHeader(BufferedLineWriter out, String packageName, String className, String baseName) throws IOException {
		out.writeLine("package "+packageName+";");
		out.newLine();
		out.writeLine("/**");
		out.writeLine(" * This class was automatically generated from bundle '"+baseName+"'. Do not modify!");
		out.writeLine(" */");
		out.writeLine("public final class "+className+" {");
		out.newLine();
	}

	@Override
	protected void printTranslation(BufferedLineWriter out, String key) throws IOException {
		// The constant name upper-cases the key and turns '-' and '.' into '_', so
		// "menu.file-open" becomes MENU_FILE_OPEN = "menu.file-open".
		out.writeLine("\tpublic static final String "+key.toUpperCase().replaceAll("[-.]", "_")+" = \""+key+"\";");
	}
}
