/*
 * Entity mapped to table au_app_config that declares no fields beyond those inherited from BaseEo.
 */
package com.brasanor.huieryun.identity.eo;

import com.brasanor.eo.BaseEo;

import javax.persistence.Table;

@Table(name = "au_app_config")
public class AppConfigEo extends BaseEo {

    private static final long serialVersionUID = 1L;
}
