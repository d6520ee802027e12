<#assign mapperPackage = basePackage + ".biz.mapper">
<#include "mapper3.ftl">
