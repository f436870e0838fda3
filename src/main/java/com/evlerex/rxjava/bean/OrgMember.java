package com.evlerex.rxjava.bean;

/**
 * The members of one organisation ({"content": [...]}); nothing reads them yet.
 */
public class OrgMember {
}
