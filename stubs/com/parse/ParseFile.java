// Stand-in for the Parse Android SDK ParseFile (com.parse.ParseFile): named bytes, saved to the
// in-process backend (ParseCloud). An object read back holds a reference whose bytes come from
// the saved file.
package com.parse;

public class ParseFile {

	private final String name;
	private final byte[] data;
	private String url;

	public ParseFile(String name, byte[] data) {
		this.name = name;
		this.data = data.clone();
	}

	private ParseFile(String name, String url) {
		this.name = name;
		this.data = null;
		this.url = url;
	}

	public void saveInBackground() {
		ParseCloud.post(new Runnable() {
			public void run() {
				if (Parse.check() == null)
					save();
			}
		});
	}

	public byte[] getData() throws ParseException {
		if (data != null)
			return data.clone();
		byte[] saved = ParseCloud.file(url);
		if (saved == null)
			throw new ParseException(ParseException.OBJECT_NOT_FOUND, "file not found: " + name);
		return saved.clone();
	}

	private void save() {
		if (url == null)
			url = ParseCloud.saveFile(name, data);
	}

	/**
	 * What an object keeps of this file when it is saved; saves the file first if need be.
	 */
	ParseFile reference() {
		save();
		return new ParseFile(name, url);
	}
}
