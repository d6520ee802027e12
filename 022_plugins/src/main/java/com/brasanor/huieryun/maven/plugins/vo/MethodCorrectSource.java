/*
 * Bundles a YAML API method description, a reflected Java Method and an API code into one value.
 * The setters return this so calls chain, for example new
 * MethodCorrectSource().setApiCode(code).setMethod(m). The three-argument constructor sets all
 * fields at once instead.
 */
package com.brasanor.huieryun.maven.plugins.vo;

import com.brasanor.huieryun.maven.plugins.yaml.DoSelfDescribedYaml;

import java.lang.reflect.Method;

public class MethodCorrectSource {
    private DoSelfDescribedYaml.Api.Method apiMethod;
    private Method method;
    private String apiCode;

    public DoSelfDescribedYaml.Api.Method getApiMethod() {
        return apiMethod;
    }

    public MethodCorrectSource setApiMethod(DoSelfDescribedYaml.Api.Method apiMethod) {
        this.apiMethod = apiMethod;
        return this;
    }

    public Method getMethod() {
        return method;
    }

    public MethodCorrectSource setMethod(Method method) {
        this.method = method;
        return this;
    }

    public String getApiCode() {
        return apiCode;
    }

    public MethodCorrectSource setApiCode(String apiCode) {
        this.apiCode = apiCode;
        return this;
    }

    public MethodCorrectSource() {
    }

    /**
     * No argument is checked, so any field may end up null.
     */
    public MethodCorrectSource(DoSelfDescribedYaml.Api.Method apiMethod,
                               Method method,
                               String apiCode) {
        this.apiMethod = apiMethod;
        this.method = method;
        this.apiCode = apiCode;
    }
}
