/*
 * Entity mapped to table au_login_log that declares no fields of its own beyond BaseEo.
 */
package com.brasanor.huieryun.identity.eo;

import com.brasanor.eo.BaseEo;

import javax.persistence.Table;

@Table(name = "au_login_log")
public class LoginLogEo extends BaseEo {

    private static final long serialVersionUID = 1L;
}
