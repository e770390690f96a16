/*
 * Reply to an email sign-up, holding an int result, an id and a u_token.
 */
package com.pelrotix.apps.bean;

public class RegByEmailVO {
	public	int	result	;
	public	String	id	;
	public	String	u_token	;

}
