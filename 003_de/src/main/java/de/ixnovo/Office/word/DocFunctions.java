package de.ixnovo.Office.word;

/** Functions a Word template may call; the program's subclass adds its own (e.g. lookups). */
public class DocFunctions {
}
