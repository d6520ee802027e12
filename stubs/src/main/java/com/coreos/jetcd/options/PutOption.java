/*
 * Stand-in for com.coreos.jetcd.options.PutOption of the pre-release jetcd client API that 005_huieryun is
 * written against. Called members only: the default options.
 */
package com.coreos.jetcd.options;

public class PutOption {

    public static final PutOption DEFAULT = new PutOption();

    public io.etcd.jetcd.options.PutOption toEtcd() {
        return io.etcd.jetcd.options.PutOption.DEFAULT;
    }
}
