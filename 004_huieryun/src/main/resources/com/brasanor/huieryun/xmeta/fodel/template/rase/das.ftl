<#assign mapperPackage = basePackage + ".biz.mapper">
<#assign dasPackage = basePackage + ".biz.das">
<#include "das3.ftl">
