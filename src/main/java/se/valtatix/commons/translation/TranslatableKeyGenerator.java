/*
 * Command-line tool with the same four arguments as the string variant. It generates a class that
 * extends TranslatableContainer and exposes each key as a Translatable, all created from one
 * shared Translator for the bundle name.
 */
package se.valtatix.commons.translation;

import java.io.IOException;

public final class TranslatableKeyGenerator extends AbstractTranslationKeyGenerator {
	
	public static void main(String... args) throws IOException{
		if(args.length != 4){
			throw new IllegalArgumentException("Wrong number of arguments. Expected: 4, was: "+args.length);
		}
		String sourceFile = args[0];
		String baseName = args[1];
		String outputFile = args[2];
		String packageName = args[3];
		new TranslatableKeyGenerator().generateJavaSource(sourceFile, baseName, outputFile, packageName);
	}

	
	@Override
	protected void printHeader(BufferedLineWriter out, String packageName, String className, String baseName) throws IOException {
		out.writeLine("package "+packageName+";");
		out.newLine();
		out.writeLine("import se.valtatix.commons.translation.Translatable;");
		out.writeLine("import se.valtatix.commons.translation.TranslatableContainer;");
		out.writeLine("import se.valtatix.commons.translation.Translator;");
		out.newLine();
		out.writeLine("/**");
		out.writeLine(" * This class was automatically generated from bundle '"+baseName+"'. Do not modify!");
		out.writeLine(" */");
		out.writeLine("public final class "+className+" extends TranslatableContainer {");
		out.newLine();
		// TRANSLATOR is written before any key constant, so static initialisation sets it up
		// before the constants that call it.
		out.writeLine("\tprivate static final Translator TRANSLATOR = new Translator(\""+baseName+"\");");
		out.newLine();
	}
	
	@Override
	protected void printTranslation(BufferedLineWriter out, String key) throws IOException {
		// For example, key "error.not-found" becomes ERROR_NOT_FOUND =
		// TRANSLATOR.createTranslatable("error.not-found").
		out.writeLine("\tpublic static final Translatable "+key.toUpperCase().replaceAll("[-.]", "_")+" = TRANSLATOR.createTranslatable(\""+key+"\");");
	}
}
