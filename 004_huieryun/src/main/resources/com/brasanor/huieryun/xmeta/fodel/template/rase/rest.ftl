<#assign restPackage = basePackage + ".rest">
<#include "rest3.ftl">
