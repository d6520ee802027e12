<#assign implPackage = basePackage + ".apiimpl">
<#include "apiImpl3.ftl">
