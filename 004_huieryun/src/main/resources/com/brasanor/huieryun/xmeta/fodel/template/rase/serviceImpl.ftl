<#include "serviceImpl3.ftl">
