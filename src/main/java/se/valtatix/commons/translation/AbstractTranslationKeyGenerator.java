/*
 * Reads a UTF-8 properties-style file line by line and writes a Java class with one constant per
 * key. Subclasses supply the header and the line for each key, while this class writes the footer
 * with a private constructor. Blank lines and '#' lines are skipped, and any other line without
 * '=' aborts with TranslationException. The class name is the output file name up to its first
 * dot.
 */
package se.valtatix.commons.translation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import se.valtatix.commons.exceptions.TranslationException;

abstract class AbstractTranslationKeyGenerator {
	
	protected void generateJavaSource(String sourceFile, String baseName, String targetFile, String packageName) throws IOException{
		File outputFile = new File(targetFile);
		if(!outputFile.getParentFile().exists() && !outputFile.getParentFile().mkdirs()){
			throw new TranslationException("The folder '"+outputFile.getParent()+"' could not be crated");
		}
		String filename = outputFile.getName();
		// For example, "Keys.java" gives "Keys", and "A.b.java" gives "A".
		String className = filename.substring(0, filename.indexOf("."));
		BufferedLineWriter out = new BufferedLineWriter(new FileOutputStream(outputFile));
		try {
			printHeader(out, packageName, className, baseName);
			printBody(out, sourceFile);
			printFooter(out, className);
		} finally {
			// Closing flushes the buffered writer, so whatever was written is saved even when a
			// later step throws.
			out.close();
		}
	}

	private void printBody(BufferedLineWriter out, String sourceFile) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(sourceFile)), "utf-8"));
		try {
			String line = in.readLine();
			while (line != null) {
				printTranslationLine(out, line);
				line = in.readLine();
			}
		} finally {
			in.close();
		}
	}

	private void printTranslationLine(BufferedLineWriter out, String line) throws IOException {
		line = line.trim();
		if(line.isEmpty() || line.startsWith("#")){
			return;
		}
		// A limit of 2 keeps any further '=' in the value, so "a.b=x=y" yields key "a.b"; only the
		// trimmed key reaches printTranslation.
		String[] parts = line.split("=", 2);
		if(parts.length != 2){
			throw new TranslationException("Illegal translation property line: "+line);
		}
		printTranslation(out, parts[0].trim());
	}
	
	protected abstract void printTranslation(BufferedLineWriter out, String key) throws IOException;
	protected abstract void printHeader(BufferedLineWriter out, String packageName, String className, String baseName) throws IOException;
	protected void printFooter(BufferedLineWriter out, String className) throws IOException{
		out.newLine();
		out.writeLine("\tprivate "+className+"() {");
		out.writeLine("\t}");
		out.newLine();
		out.writeLine("}");
	}
	
	/**
	 * Encodes output as ISO-8859-1, so characters outside that charset are written as replacement
	 * characters in the generated source.
	 */
	static class BufferedLineWriter extends BufferedWriter{
		
		public BufferedLineWriter(OutputStream out) throws UnsupportedEncodingException{
			super(new OutputStreamWriter(out, "iso-8859-1"));
		}
		
		public void writeLine(String string) throws IOException{
			super.write(string);
			super.newLine();
		}
	}
}
