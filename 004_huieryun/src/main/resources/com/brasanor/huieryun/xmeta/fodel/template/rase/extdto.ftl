<#assign raseType = "DTO">
<#assign extDef = true>
<#include "dto.ftl">
