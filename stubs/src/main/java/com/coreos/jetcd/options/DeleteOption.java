/*
 * Stand-in for com.coreos.jetcd.options.DeleteOption of the pre-release jetcd client API that 005_huieryun is
 * written against. Called members only: the default options.
 */
package com.coreos.jetcd.options;

public class DeleteOption {

    public static final DeleteOption DEFAULT = new DeleteOption();

    public io.etcd.jetcd.options.DeleteOption toEtcd() {
        return io.etcd.jetcd.options.DeleteOption.DEFAULT;
    }
}
