// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

public interface nl_obdebex_android_model_objects_EmployeeRealmProxyInterface {
    public Integer realmGet$id();
    public void realmSet$id(Integer value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$middleName();
    public void realmSet$middleName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
}
