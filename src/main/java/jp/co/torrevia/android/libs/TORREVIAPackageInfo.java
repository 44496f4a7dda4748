/*
 * Holds three strings for a package name, a URL text and a class name, each starting empty and
 * read and written through plain getters and setters.
 */
package jp.co.torrevia.android.libs;

/**
 * URLで起動するアプリのパッケージ情報
 */
public class TORREVIAPackageInfo {
	private String pkgName = "";
	private String urlContains = "";
	private String clsName = "";

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getUrlContains() {
		return urlContains;
	}

	public void setUrlContains(String urlContains) {
		this.urlContains = urlContains;
	}

	public String getClsName() {
		return clsName;
	}

	public void setClsName(String clsName) {
		this.clsName = clsName;
	}
}
