<#assign raseType = "DTO">
<#include "dto.ftl">
