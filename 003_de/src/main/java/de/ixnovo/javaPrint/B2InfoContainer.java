/*
 * Holds a string and an optional linked container. getString joins its own string with the chain,
 * so "a" linked to "b" gives "ab".
 */
package de.ixnovo.javaPrint;

public class B2InfoContainer {
	String string;
	B2InfoContainer binfo;

public B2InfoContainer() {
	this("",null);
}


public B2InfoContainer(String newString) {
	this(newString,null);
}


public B2InfoContainer(B2InfoContainer newBinfo) {
	this("",newBinfo);
}


public B2InfoContainer(String newString,B2InfoContainer newBinfo) {
	super();
	string=newString;
	binfo=newBinfo;
}


public void setString(String newString) {
	string=newString;
}


public String getString() {
	if (binfo==null) return string;
	else return string + binfo.getString();
}
}
