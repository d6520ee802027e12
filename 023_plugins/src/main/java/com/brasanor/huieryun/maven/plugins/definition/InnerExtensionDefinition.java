/*
 * Nested class definition identified by the enclosing class's fqn plus its simple name. Equality
 * and hashing use outerClassFqn + "$" + name, the same shape as a JVM binary name, so outer "a.B"
 * and name "C" give "a.B$C"; other inherited fields such as hierarchy do not affect equality.
 */
package com.brasanor.huieryun.maven.plugins.definition;

public class InnerExtensionDefinition extends BaseExtensionDefinition {

    String outerClassFqn;

    public String getOuterClassFqn() {
        return outerClassFqn;
    }

    public void setOuterClassFqn(String outerClassFqn) {
        this.outerClassFqn = outerClassFqn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InnerExtensionDefinition p = (InnerExtensionDefinition) o;
        String realName = String.format("%s$%s", p.outerClassFqn, p.name);
        String thisRealName = String.format("%s$%s", this.outerClassFqn, this.name);

        return realName.equals(thisRealName);
    }

    @Override
    public int hashCode() {
        String thisRealName = String.format("%s$%s", this.outerClassFqn, this.name);
        return thisRealName.hashCode();
    }

}
