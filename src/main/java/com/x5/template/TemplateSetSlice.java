/*
 * A view onto a parent TemplateSet that prefixes every looked-up name with a fixed context. When a
 * default extension is given, every name lookup also uses it. All lookups are delegated to the
 * parent.
 */
package com.x5.template;

public class TemplateSetSlice extends TemplateSet {
	
	private TemplateSet parent;
	private String context;
	/**
	 * When null, lookups use the parent's one-argument methods; otherwise the extension is passed
	 * along.
	 */
	private String extension = null;
	
	public TemplateSetSlice(TemplateSet set, String templateContext) {
		parent = set;
		context = templateContext;
	}
	
	public TemplateSetSlice(TemplateSet set, String templateContext, String defaultExtension) {
		parent = set;
		context = templateContext;
		extension = defaultExtension;
	}
	
	@Override
	public Snippet getSnippet(String name) {
		String nameInContext = putInContext(name);
		if (extension == null) {
			return parent.getSnippet(nameInContext);
		} else {
			return parent.getSnippet(nameInContext, extension);
		}
	}

	/**
	 * A leading "#" is dropped before prefixing. With context "mail", both "#header" and "header"
	 * become "mail.header". A null name stays null.
	 */
	private String putInContext(String name) {
		if (name == null) return null;
		if (name.startsWith("#")) {
			return context+"."+name.substring(1);
		} else {
			return context+"."+name;
		}
	}

	@Override
	public Chunk makeChunk() {
		// The unnamed chunk gets no context prefix and no extension.
		return parent.makeChunk();
	}

	@Override
	public Chunk makeChunk(String name) {
		if (extension == null) {
			return parent.makeChunk(putInContext(name));
		} else {
			return parent.makeChunk(putInContext(name),extension);
		}
	}
}
