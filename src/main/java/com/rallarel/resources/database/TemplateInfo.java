package com.rallarel.resources.database;

/** Type of MainActivity's templateInfo field, which nothing reads or writes. */
public class TemplateInfo {
}
